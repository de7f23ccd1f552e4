package com.dralania.liveback.ui.model;

import java.io.Serializable;
import java.util.List;

/**
 * A blended course: its sections mix lives, playbacks and videos in one list.
 */
public class LiveBackBlendModel implements Serializable {
    public Data data;

    public static class Data implements Serializable {
        public Course course;

        public static class Course implements Serializable {
            public List<Section> sections;

            public static class Section implements Serializable {
                public String title;
                public List<LiveBackItem> items;
            }
        }
    }
}
