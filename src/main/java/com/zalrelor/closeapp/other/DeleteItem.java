package com.zalrelor.closeapp.other;

public class DeleteItem {
    private String name;
    private String id;

    public DeleteItem(String name, String id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }
}
