/*
 * Pairs any object with a checked flag that starts false; the accessors read and replace the two
 * fields directly.
 */
package com.velvozo.oto.entity;

public class CheckItem {
    private Object object;
    private boolean check = false;

    public boolean getCheck(){
        return check;
    }


    public Object getObject(){
        return object;
    }


    public void setCheck(boolean check){
        this.check = check;
    }


    public void setObject(Object object){
        this.object = object;
    }
}
