/*
 * Holds one coupon entry: an id, English and Arabic names and descriptions, the remote image URL,
 * its local counterpart, and the expiration and publish dates as yyyy-MM-dd text. The fragment and
 * the push service build it with the local image path null, filled in once the image is saved.
 */
package com.ixrelin.motherchildguide.Models;

public class Coupon
{
    private long id;
    private String name_en;
    private String name_ar;
    private String description_en;
    private String description_ar;
    private String image_path;
    private String image_path_local;
    private String expiration_date;
    private String publish_date;

    public Coupon(long id, String name_en, String name_ar, String description_en, String description_ar, String image_path, String image_path_local, String expiration_date, String publish_date)
    {
        this.id = id;
        this.name_en = name_en;
        this.name_ar = name_ar;
        this.description_en = description_en;
        this.description_ar = description_ar;
        this.image_path = image_path;
        this.image_path_local = image_path_local;
        this.expiration_date = expiration_date;
        this.publish_date = publish_date;
    }

    public Coupon()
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

    public String getDescription_en()
    {
        return description_en;
    }

    public void setDescription_en(String description_en)
    {
        this.description_en = description_en;
    }

    public String getDescription_ar()
    {
        return description_ar;
    }

    public void setDescription_ar(String description_ar)
    {
        this.description_ar = description_ar;
    }

    public String getImage_path()
    {
        return image_path;
    }

    public void setImage_path(String image_path)
    {
        this.image_path = image_path;
    }

    public String getImage_path_local()
    {
        return image_path_local;
    }

    public void setImage_path_local(String image_path_local)
    {
        this.image_path_local = image_path_local;
    }

    public String getExpiration_date()
    {
        return expiration_date;
    }

    public void setExpiration_date(String expiration_date)
    {
        this.expiration_date = expiration_date;
    }

    public String getPublish_date()
    {
        return publish_date;
    }

    public void setPublish_date(String publish_date)
    {
        this.publish_date = publish_date;
    }
}
