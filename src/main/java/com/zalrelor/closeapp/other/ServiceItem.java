/*
 * Plain holder for one service entry whose public fields callers set directly, each with a
 * matching getter; ServiceListAdapter reads name, image, id, catId and categoryName from it.
 */
package com.zalrelor.closeapp.other;

public class ServiceItem {
    public String name, category, service, image, id, catId, categoryName;

    public String getName(){
        return name;
    }

    public String getCategory(){
        return category;
    }

    public String getService(){
        return service;
    }

    public String getImage(){
        return image;
    }

    public String getId(){
        return id;
    }

    public String getCatId(){
        return catId;
    }

    public String getCategoryName(){
        return categoryName;
    }
}
