/*
 * Holds one nearby person's entry: the constructor sets the id, name, picture and distance, and
 * the class offers only getters, with no setters, so these values cannot be changed through its
 * methods afterwards.
 */
package com.zalrelor.closeapp.other;

public class PeopleNearbyItem {

    private int id;
    private String name;
    private String pic;
    private String distance;

    public PeopleNearbyItem(int id, String name, String pic, String distance) {
        this.id = id;
        this.name = name;
        this.pic = pic;
        this.distance = distance;
    }

    public String getName(){
        return name;
    }

    public String getPic(){
        return pic;
    }

    public String getDistance(){
        return distance;
    }

    public int getId(){
        return id;
    }

}
