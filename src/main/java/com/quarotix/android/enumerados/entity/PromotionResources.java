/*
 * One locale's promotion content: a name, a text, and string maps for the menu and full-screen
 * displays.
 */
package com.quarotix.android.enumerados.entity;

import java.util.HashMap;

public class PromotionResources {
    public String locale;
    public HashMap<String, String> menu;
    public HashMap<String, String> full_screen;
    public String name;
    public String text;
}
