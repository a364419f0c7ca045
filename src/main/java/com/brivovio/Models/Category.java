package com.brivovio.Models;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.brivovio.AppConstants.AppConstants;

/**
 * Category model, filled by Gson from JSON, from a categories_table row or from a Parcel.
 */
public class Category implements Parcelable {

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("position")
    private int position;

    public Category() {
    }

    /**
     * The name is read only when the cursor has a "name" column; in the task search join it can
     * also be NULL, which leaves the name null.
     */
    public Category(Cursor cursor) {
        this.id = cursor.getInt(cursor.getColumnIndex("category_id"));
        this.position = cursor.getInt(cursor.getColumnIndex("position"));

        int nameIndex = cursor.getColumnIndex("name");
        if (nameIndex >= 0) {
            this.name = cursor.getString(nameIndex);
        }
    }

    /**
     * The header row: position -1 keeps it out of queryStringForCategoriesWithoutHeader.
     */
    public static Category BlankCategory() {
        Category category = new Category();
        category.id = AppConstants.PLACEHOLDER_CATEGORY_ID;
        category.position = -1;
        return category;
    }

    public static Category TrendingCategory() {
        Category category = new Category();
        category.id = AppConstants.TRENDING_CATEGORY_ID;
        category.name = "Trending";
        return category;
    }

    public static Category RecentCategory() {
        Category category = new Category();
        category.id = AppConstants.RECENT_CATEOGRY_ID;
        category.name = "Recent";
        return category;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getPosition() {
        return position;
    }

    protected Category(Parcel in) {
        id = in.readInt();
        name = in.readString();
        position = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(position);
    }

    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
