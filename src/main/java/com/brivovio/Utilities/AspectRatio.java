/*
 * Describes a crop ratio parsed from two integer strings and offers a fixed list of eight presets.
 * It picks the preset nearest a measured width-to-height ratio, and instances can be passed
 * between Android components as Parcelables.
 */
package com.brivovio.Utilities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class AspectRatio implements Parcelable {

    public String title;
    public float width;
    public float height;
    public float ratio;

    /**
     * Both strings must parse as integers, or NumberFormatException is thrown. The title keeps the
     * strings as given: "9" and "16" give title 9:16 and ratio 0.5625.
     */
    public AspectRatio(String width,
                       String height) {
        this.width = Integer.parseInt(width);
        this.height = Integer.parseInt(height);

        this.title = width + ":" + height;
        this.ratio = this.width / this.height;
    }

    /**
     * Builds a fresh list on every call. Index 0 is 1:1, which closestCropForSize uses as its
     * starting guess.
     */
    public static ArrayList<AspectRatio> availableAspects() {
        AspectRatio oneToOne = new AspectRatio("1", "1");
        AspectRatio twoToThree = new AspectRatio("2", "3");
        AspectRatio threeToTwo = new AspectRatio("3", "2");
        AspectRatio threeToFour = new AspectRatio("3", "4");
        AspectRatio fourToThree = new AspectRatio("4", "3");
        AspectRatio fourToFive = new AspectRatio("4", "5");
        AspectRatio fiveToFour = new AspectRatio("5", "4");
        AspectRatio nineToSixteen = new AspectRatio("9", "16");

        ArrayList<AspectRatio> aspectRatios = new ArrayList<>();
        aspectRatios.add(oneToOne);
        aspectRatios.add(twoToThree);
        aspectRatios.add(threeToTwo);
        aspectRatios.add(threeToFour);
        aspectRatios.add(fourToThree);
        aspectRatios.add(fourToFive);
        aspectRatios.add(fiveToFour);
        aspectRatios.add(nineToSixteen);

        return aspectRatios;
    }

    /**
     * Returns an exact match at once. Otherwise it keeps the earliest preset with the smallest
     * absolute difference, because only a strictly smaller delta replaces it. For 0.7, 2:3 is off
     * by 0.033, 3:4 by 0.05 and 4:5 by 0.1, so 2:3 wins.
     */
    public static AspectRatio closestCropForSize(float controlRatio) {

        AspectRatio closest = availableAspects().get(0);

        float currentDelta = Math.abs(controlRatio - closest.ratio);

        for (AspectRatio aspect : availableAspects()) {

            float aspectDelta = Math.abs(controlRatio - aspect.ratio);

            if (controlRatio == aspect.ratio) {
                return aspect;
            } else {

                if (aspectDelta < currentDelta) {
                    closest = aspect;
                    currentDelta = Math.abs(controlRatio - closest.ratio);
                }

            }

        }

        return closest;

    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing one order without
     * the other scrambles the values.
     */
    protected AspectRatio(Parcel in) {
        title = in.readString();
        width = in.readFloat();
        height = in.readFloat();
        ratio = in.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeFloat(width);
        dest.writeFloat(height);
        dest.writeFloat(ratio);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<AspectRatio> CREATOR = new Parcelable.Creator<AspectRatio>() {
        @Override
        public AspectRatio createFromParcel(Parcel in) {
            return new AspectRatio(in);
        }

        @Override
        public AspectRatio[] newArray(int size) {
            return new AspectRatio[size];
        }
    };

}
