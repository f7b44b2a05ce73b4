/*
 * Serializable tournament record with start and end dates held as strings, a status code, the
 * player's position and participation flag, and URLs for an image and a form.
 */
package com.quarotix.android.enumerados.entity;

import java.io.Serializable;

public class Tournament implements Serializable {
    public int id;
    public String name;
    public String start_date;
    public String end_date;
    public int position;
    public String image_url;
    public int status;
    public boolean is_participant;
    public int rule_set;

    public static int STATUS_CREATED = 0;
    public static int STATUS_ACTIVE = 1;
    public static int STATUS_FINISHED = 2;
    public static int STATUS_DELETED = 3;
    public String form_url;
    public String extra_info_html;
}
