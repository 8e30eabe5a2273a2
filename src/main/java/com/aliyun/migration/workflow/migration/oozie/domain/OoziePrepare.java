/*
 * Collects the paths a prepare step deletes and the paths it creates, each in its own list. A list
 * stays null until its setter or the first add call creates it, and getListString renders both
 * lists as text.
 */
package com.aliyun.migration.workflow.migration.oozie.domain;

import java.util.ArrayList;

public class OoziePrepare {
    private ArrayList<String> deleteList;
    private ArrayList<String> mkdirList;


    public ArrayList<String> getDeleteList() {
        return deleteList;
    }

    public void setDeleteList(ArrayList<String> deleteList) {
        this.deleteList = deleteList;
    }

    public void addDeletePath(String path) {
        if (deleteList == null) {
            deleteList = new ArrayList<>();
        }
        deleteList.add(path);
    }

    public ArrayList<String> getMkdirList() {
        return mkdirList;
    }

    public void setMkdirList(ArrayList<String> mkdirList) {
        this.mkdirList = mkdirList;
    }

    public void addMkdirPath(String path) {
        if (mkdirList == null) {
            mkdirList = new ArrayList<>();
        }
        mkdirList.add(path);
    }

    /**
     * Writes every delete before any mkdir, one call per line. Delete /a and mkdir /b give
     * delete(/a); then mkdir(/b);, each ending in a newline. With neither list set, the result is
     * an empty string.
     */
    public String getListString(){
        StringBuilder sb = new StringBuilder();
        if (deleteList != null) {
            for (String path : deleteList) {
                sb.append("delete(").append(path).append(");\n");
            }
        }
        if (mkdirList != null) {
            for(String path : mkdirList){
                sb.append("mkdir(").append(path).append(");\n");
            }
        }
        return sb.toString();
    }
}
