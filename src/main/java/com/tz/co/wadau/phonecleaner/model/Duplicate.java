package com.tz.co.wadau.phonecleaner.model;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * A file that may have copies. The columns are the ones DuplicateDao_Impl binds and reads; parent
 * is only set for display once a copy is found and is not stored. Equality is identity.
 */
@Entity(tableName = "duplicates")
public class Duplicate {

    // 0 lets SQLite assign the key on insert.
    @PrimaryKey(autoGenerate = true)
    private long id;

    private String name;

    private String path;

    private long size;

    @Ignore
    private String parent;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }
}
