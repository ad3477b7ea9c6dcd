/*
 * Keeps the player's progress in three files in the app's internal files directory, each written
 * with Java serialization: a list of unlocked breeds, a map from breed to opened dog numbers, and
 * a map from breed to completed dog numbers. The constructor reads all three. An unreadable or
 * missing file leaves a fresh default, and on a first run the first breed and its dog 0 are
 * unlocked and written. Each save method changes the copy in memory, then rewrites the whole file.
 */
package com.solrovik.app;

import android.app.Activity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class Preferences {

    /**
     * Initial capacity for a freshly created map.
     */
    private final int averageBreedsCount = 150;

    private ArrayList<String> openedBreeds;
    private ArrayList<String> workNames;

    private HashMap<String, ArrayList<Integer>> openedDogs;
    private HashMap<String, ArrayList<Integer>> completedDogs;

    private Activity activity;

    /**
     * Both the index of the breed unlocked by default and the number of its dog unlocked by
     * default.
     */
    private final int defIndex = 0;

    /**
     * workNames is set before the reads because the defaults depend on it.
     */
    public Preferences(Activity activity, ArrayList<String> workNames) {
        this.activity = activity;
        this.workNames = workNames;
        readOpenedBreeds();
        readOpenedDogs();
        readCompletedDogs();
    }

    /**
     * Returns the live list, so holders of it see breeds added later by saveOpenedBreed.
     */
    public ArrayList<String> getOpenedBreeds() {
        return openedBreeds;
    }

    /**
     * For a breed with no entry, it returns a new list that is not stored, so adding to it is not
     * saved.
     */
    public ArrayList<Integer> getOpenedDogs(String breed) {
        if (openedDogs.containsKey(breed)){
            return openedDogs.get(breed);
        } else
            return new ArrayList<>(0);
    }

    public ArrayList<Integer> getCompletedDogs(String breed) {
        if (completedDogs.containsKey(breed)){
            return completedDogs.get(breed);
        } else
            return new ArrayList<>(0);
    }

    public HashMap<String, ArrayList<Integer>> getOpenedDogs() {
        return openedDogs;
    }

    public HashMap<String, ArrayList<Integer>> getCompletedDogs() {
        return completedDogs;
    }

    /**
     * Appends without checking for duplicates, then writes the whole list over the file. A failed
     * write is only logged, and the breed stays in memory for this session.
     */
    public void saveOpenedBreed(String breed) {
        File dir = activity.getFilesDir();
        File file = new File(dir, "OPENED_BREEDS");
        openedBreeds.add(breed);
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.writeObject(openedBreeds);
            objectOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing file makes the read fail with a logged exception, leaving openedBreeds null. That,
     * or a stored empty list, is replaced by an empty list, and the first breed is saved, which
     * creates the file.
     */
    private void readOpenedBreeds() {
        File dir = activity.getFilesDir();
        File file = new File(dir, "OPENED_BREEDS");
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
            openedBreeds = (ArrayList<String>) objectInputStream.readObject();
            objectInputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (openedBreeds == null || openedBreeds.isEmpty()) {
            openedBreeds = new ArrayList<>();
            if (!workNames.isEmpty())
                saveOpenedBreed(workNames.get(defIndex));
        }
    }

    /**
     * Returns early when dogNum is already recorded, so the file is rewritten only on a change;
     * for example, calling saveOpenedDog("x", 0) twice writes once. A breed with no entry gets a
     * new list.
     */
    public void saveOpenedDog(String breed, int dogNum) {
        File dir = activity.getFilesDir();
        File file = new File(dir, "OPENED_DOGS");
        if (openedDogs.containsKey(breed) && openedDogs.get(breed).contains(dogNum)) return;
        if (!openedDogs.containsKey(breed))
            openedDogs.put(breed, new ArrayList<Integer>());
        openedDogs.get(breed).add(dogNum);
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.writeObject(openedDogs);
            objectOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only when nothing could be read is the map seeded with an empty list for each breed and dog
     * 0 of the first breed saved, which also creates the file. A stored map is kept as read, even
     * if it is empty, so breeds added to the database later have no entry until a dog of theirs is
     * saved.
     */
    private void readOpenedDogs() {
        File dir = activity.getFilesDir();
        File file = new File(dir, "OPENED_DOGS");
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
            openedDogs = (HashMap<String, ArrayList<Integer>>) objectInputStream.readObject();
            objectInputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (openedDogs == null) {
            openedDogs = new HashMap<>(averageBreedsCount);
            for (int i = 0; i < workNames.size(); i++)
                openedDogs.put(workNames.get(i), new ArrayList<Integer>());
            if (!workNames.isEmpty())
                saveOpenedDog(workNames.get(defIndex), defIndex);
        }
    }

    /**
     * Same rules as saveOpenedDog: a repeated dogNum causes no write, and an unknown breed gets a
     * new list.
     */
    public void saveCompletedDog(String breed, int dogNum) {
        File dir = activity.getFilesDir();
        File file = new File(dir, "COMPLETED_DOGS");
        if (completedDogs.containsKey(breed) && completedDogs.get(breed).contains(dogNum)) return;
        if (!completedDogs.containsKey(breed))
            completedDogs.put(breed, new ArrayList<Integer>());
        completedDogs.get(breed).add(dogNum);
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.writeObject(completedDogs);
            objectOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the opened dogs, no default is written here, so the file appears only with the first
     * completed dog.
     */
    private void readCompletedDogs() {
        File dir = activity.getFilesDir();
        File file = new File(dir, "COMPLETED_DOGS");
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
            completedDogs = (HashMap<String, ArrayList<Integer>>) objectInputStream.readObject();
            objectInputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (completedDogs == null) {
            completedDogs = new HashMap<>(averageBreedsCount);
            for (int i = 0; i < workNames.size(); i++)
                completedDogs.put(workNames.get(i), new ArrayList<Integer>());
        }
    }
}
