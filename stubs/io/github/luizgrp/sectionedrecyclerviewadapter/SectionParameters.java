// Stand-in for io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters (library not
// served for androidx): the layouts a Section inflates for its header row and its item rows.
package io.github.luizgrp.sectionedrecyclerviewadapter;

public class SectionParameters {

    private final int itemResourceId;
    private final int headerResourceId;

    private SectionParameters(Builder builder) {
        itemResourceId = builder.itemResourceId;
        headerResourceId = builder.headerResourceId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public int getItemResourceId() {
        return itemResourceId;
    }

    public int getHeaderResourceId() {
        return headerResourceId;
    }

    /**
     * Only item and header layouts are kept here; the library's builder also takes footer,
     * loading, failed and empty layouts.
     */
    public static class Builder {
        private int itemResourceId;
        private int headerResourceId;

        public Builder itemResourceId(int itemResourceId) {
            this.itemResourceId = itemResourceId;
            return this;
        }

        public Builder headerResourceId(int headerResourceId) {
            this.headerResourceId = headerResourceId;
            return this;
        }

        public SectionParameters build() {
            return new SectionParameters(this);
        }
    }
}
