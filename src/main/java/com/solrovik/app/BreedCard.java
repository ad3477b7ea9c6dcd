package com.solrovik.app;

/**
 * One breed of the list: its first photo, its name and, once opened, how many of its photos are open
 * */
public class BreedCard {

    private String link;
    private String name;
    private int openedCount;
    private int dogsTotal;
    private boolean lock;

    /**
     * A locked breed
     * */
    public BreedCard(int index, String link, String name) {
        this(index, link, name, 0, 0, true);
    }

    public BreedCard(int index, String link, String name, int openedCount, int dogsTotal, boolean lock) {
        this.link = link;
        this.name = name;
        this.openedCount = openedCount;
        this.dogsTotal = dogsTotal;
        this.lock = lock;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLink() {
        return link;
    }

    public boolean isLock() {
        return lock;
    }

    /**
     * Opened photos of the total, such as "1/4"
     * */
    public String getDogsInfo() {
        return openedCount + "/" + dogsTotal;
    }
}
