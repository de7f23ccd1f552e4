package com.dralania.liveback.ui.model;

import java.io.Serializable;

/**
 * The course a liveback list belongs to; handed to the host with each saved play position.
 */
public class LiveBackCourse implements Serializable {
    public String number;
    public String name;
}
