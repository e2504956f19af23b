/*
 * Gson model for one column hit, read from the hits array by searchColumns; SerializedName maps
 * JSON keys such as cover_image. Ids are boxed so a missing id arrives as null, which
 * searchColumns turns into 0.
 */
package com.renmerel.appso.module.search.column;

import com.google.gson.annotations.SerializedName;

public class SearchColumnResult {
    @SerializedName("id")
    public Integer id;
    @SerializedName("title")
    public String title;
    @SerializedName("cover_image")
    public CoverImage coverImage;
    @SerializedName("content")
    public String content;

    @Override
    public String toString() {
        return String.format("SearchColumnResult[title:%s, content:%s, coverImage:%s, id:%s]", title, content, coverImage, id);
    }

    public static class CoverImage {
        @SerializedName("id")
        private Integer id;
        @SerializedName("image")
        public String image;

        @Override
        public String toString() {
            return String.format("Image[image:%s, id:%s]", image, id);
        }
    }
}
