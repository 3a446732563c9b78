/*
 * Builds an exercise from a JSON object, holding its image and video names, its name, its duration
 * and four lists of text lines. The same fields can be passed through a Parcel: writeToParcel
 * writes them in a fixed order, and the Parcel constructor, reached through CREATOR, reads them
 * back in that same order. Getters and setters hand out and replace the stored lists and strings
 * directly.
 */
package com.velvalio.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ENKExercise implements Parcelable {

    private String frame_image;
    private String thumb_image;
    private String name;
    private String video_name;
    /**
     * Set to 0 when the JSON key is missing or not numeric.
     */
    private int duration_seconds;
    private ArrayList<String> action;
    private ArrayList<String> important;
    private ArrayList<String> startposition;
    private ArrayList<String> variation;

    /**
     * A null object leaves every field null or 0; otherwise each list ends up empty rather than
     * null when its key is missing, and missing strings become "". For example,
     * {"name":"Squat","action":["a","b"]} gives action [a, b], empty important, startposition and
     * variation lists, video_name "" and a duration of 0.
     */
    public ENKExercise(JSONObject jsonObject) {
        if (jsonObject != null) {
            JSONArray jsonArray = jsonObject.optJSONArray("action");
            action = new ArrayList<>();
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    action.add(jsonArray.optString(i));
                }
            }
            frame_image = jsonObject.optString("frame_image");
            thumb_image = jsonObject.optString("thumb_image");
            jsonArray = jsonObject.optJSONArray("important");
            important = new ArrayList<>();
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    important.add(jsonArray.optString(i));
                }
            }
            name = jsonObject.optString("name");
            jsonArray = jsonObject.optJSONArray("startposition");
            startposition = new ArrayList<>();
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    startposition.add(jsonArray.optString(i));
                }
            }
            jsonArray = jsonObject.optJSONArray("variation");
            variation = new ArrayList<>();
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    variation.add(jsonArray.optString(i));
                }
            }
            video_name = jsonObject.optString("video_name");
            duration_seconds = jsonObject.optInt("duration_seconds");
        }
    }

    public String getFrame_image() {
        return frame_image;
    }

    public void setFrame_image(String frame_image) {
        this.frame_image = frame_image;
    }

    public String getThumb_image() {
        return thumb_image;
    }

    public void setThumb_image(String thumb_image) {
        this.thumb_image = thumb_image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVideo_name() {
        return video_name;
    }

    public void setVideo_name(String video_name) {
        this.video_name = video_name;
    }

    public int getDuration_seconds() {
        return duration_seconds;
    }

    public void setDuration_seconds(int duration_seconds) {
        this.duration_seconds = duration_seconds;
    }

    /**
     * Returns the stored list itself, so changes made by a caller also change this exercise.
     */
    public ArrayList<String> getAction() {
        return action;
    }

    public void setAction(ArrayList<String> action) {
        this.action = action;
    }

    public ArrayList<String> getImportant() {
        return important;
    }

    public void setImportant(ArrayList<String> important) {
        this.important = important;
    }

    public ArrayList<String> getStartposition() {
        return startposition;
    }

    public void setStartposition(ArrayList<String> startposition) {
        this.startposition = startposition;
    }

    public ArrayList<String> getVariation() {
        return variation;
    }

    public void setVariation(ArrayList<String> variation) {
        this.variation = variation;
    }

    /**
     * Must read in exactly the order writeToParcel writes; moving one read shifts every later
     * field and corrupts the restored object.
     */
    public ENKExercise(Parcel parcel){
        action = parcel.createStringArrayList();
        frame_image = parcel.readString();
        thumb_image = parcel.readString();
        important = parcel.createStringArrayList();
        name = parcel.readString();
        startposition = parcel.createStringArrayList();
        variation = parcel.createStringArrayList();
        video_name = parcel.readString();
        duration_seconds = parcel.readInt();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A list written as null is restored as null by createStringArrayList, so lists set to
        // null through a setter keep that value across a parcel.
        dest.writeStringList(action);
        dest.writeString(frame_image);
        dest.writeString(thumb_image);
        dest.writeStringList(important);
        dest.writeString(name);
        dest.writeStringList(startposition);
        dest.writeStringList(variation);
        dest.writeString(video_name);
        dest.writeInt(duration_seconds);
    }

    /**
     * Parcelable requires this field to rebuild instances, and it delegates to the Parcel
     * constructor.
     */
    public static final Creator<ENKExercise> CREATOR = new Creator<ENKExercise>() {
        @Override
        public ENKExercise createFromParcel(Parcel source) {
            return new ENKExercise(source);
        }

        @Override
        public ENKExercise[] newArray(int size) {
            return new ENKExercise[size];
        }
    };
}
