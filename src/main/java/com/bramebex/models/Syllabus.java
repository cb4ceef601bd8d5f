package com.bramebex.models;

import androidx.annotation.Keep;

/**
 * A syllabus entry: a display name and the url of its document (Syllabus/parenSyllabus,
 * Syllabus/staffSyllabus).
 */
@Keep
public class Syllabus {

    public int id;
    public String name;
    /**
     * Url of the syllabus document.
     */
    public String syllabus;
    /**
     * 1 lets the document be saved to the public downloads; like LogMedia it defaults to 1.
     */
    public int is_download = 1;

    public Syllabus() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSyllabus() {
        return syllabus;
    }

    public void setSyllabus(String syllabus) {
        this.syllabus = syllabus;
    }
}
