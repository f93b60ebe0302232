/*
 * Holds one magazine entry: an id, English and Arabic names, remote PDF and cover URLs, their
 * local counterparts, and a publish date. All fields except the id are plain strings. The services
 * build it from push data with the local paths null, then fill those in as files are saved.
 */
package com.ixrelin.motherchildguide.Models;

public class Magazine
{
    private long id;
    private String name_en;
    private String name_ar;
    private String pdf_path;
    /**
     * Besides a file path, DownloadService stores the download percentage here as a decimal string
     * while a download runs. It resets this field to null when the download fails.
     */
    private String pdf_path_local;
    private String cover_path;
    private String cover_path_local;
    /**
     * Kept exactly as received, with no parsing or format check.
     */
    private String publish_date;

    public Magazine(long id, String name_en, String name_ar, String pdf_path, String pdf_path_local, String cover_path, String cover_path_local, String publish_date)
    {
        this.id = id;
        this.name_en = name_en;
        this.name_ar = name_ar;
        this.pdf_path = pdf_path;
        this.pdf_path_local = pdf_path_local;
        this.cover_path = cover_path;
        this.cover_path_local = cover_path_local;
        this.publish_date = publish_date;
    }

    public Magazine()
    {
        // Only id is set, to -1; every string field stays null.
        id = -1;
    }

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public String getName_en()
    {
        return name_en;
    }

    public void setName_en(String name_en)
    {
        this.name_en = name_en;
    }

    public String getName_ar()
    {
        return name_ar;
    }

    public void setName_ar(String name_ar)
    {
        this.name_ar = name_ar;
    }

    public String getPdf_path()
    {
        return pdf_path;
    }

    public void setPdf_path(String pdf_path)
    {
        this.pdf_path = pdf_path;
    }

    public String getCover_path()
    {
        return cover_path;
    }

    public void setCover_path(String cover_path)
    {
        this.cover_path = cover_path;
    }

    public String getPublish_date()
    {
        return publish_date;
    }

    public void setPublish_date(String publish_date)
    {
        this.publish_date = publish_date;
    }

    public String getPdf_path_local()
    {
        return pdf_path_local;
    }

    public void setPdf_path_local(String pdf_path_local)
    {
        this.pdf_path_local = pdf_path_local;
    }

    public String getCover_path_local()
    {
        return cover_path_local;
    }

    public void setCover_path_local(String cover_path_local)
    {
        this.cover_path_local = cover_path_local;
    }
}
