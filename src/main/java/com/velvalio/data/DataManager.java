/*
 * Loads exercise and exercise-set definitions from two JSON asset files and keeps them in a shared
 * instance. getInstance builds that instance on its first call using the given context, and later
 * calls return it and ignore their context. The constructor reads the exercises file first and
 * then the sets file. A parse failure or a missing level in either file leaves that list empty
 * instead of throwing.
 */
package com.velvalio.data;

import android.content.Context;

import com.velvalio.model.ENKExercise;
import com.velvalio.model.ENKExerciseSet;
import com.velvalio.utils.FileUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataManager {
    private static DataManager instance;
    /**
     * Initialized at declaration so the constructor can add to it directly. The getter returns
     * this same list object, so callers see and share later changes.
     */
    private ArrayList<ENKExercise> exercises = new ArrayList<>();
    private ArrayList<ENKExerciseSet> variants;

    public static DataManager getInstance(Context context) {
        if (instance == null) {
            instance = new DataManager(context);
        }
        return instance;
    }

    public ArrayList<ENKExercise> getExercises() {
        return exercises;
    }

    public void setExercises(ArrayList<ENKExercise> exercises) {
        this.exercises = exercises;
    }

    public DataManager(Context context) {
        JSONObject main = null;
        try {
            main = new JSONObject(FileUtils.readAssetsFile(context, "Exercises", "json"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (main != null) {
            JSONObject plist = main.optJSONObject("plist");
            if (plist != null) {
                JSONArray array = plist.optJSONArray("array");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        exercises.add(new ENKExercise(array.optJSONObject(i)));
                    }
                }
            }
        }

        // Sets are expected under plist, then an array object, then its inner array of entries.
        // Each entry's dict array is passed along with its position i, and i also counts skipped
        // null entries, so the indices can have gaps.
        setVariants(new ArrayList<>());
        JSONObject main2 = null;
        try {
            main2 = new JSONObject(FileUtils.readAssetsFile(context, "Sets", "json"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (main2 != null) {
            JSONObject plist = main2.optJSONObject("plist");
            if (plist != null) {
                JSONObject array = plist.optJSONObject("array");
                if (array != null) {
                    JSONArray array2 = array.optJSONArray("array");
                    if (array2 != null) {
                        for (int i = 0; i < array2.length(); i++) {
                            JSONObject object = array2.optJSONObject(i);
                            if (object != null) {
                                variants.add(new ENKExerciseSet(object.optJSONArray("dict"), i));
                            }
                        }
                    }
                }
            }
        }
    }

    public ArrayList<ENKExerciseSet> getVariants() {
        return variants;
    }

    public void setVariants(ArrayList<ENKExerciseSet> variants) {
        this.variants = variants;
    }

}
