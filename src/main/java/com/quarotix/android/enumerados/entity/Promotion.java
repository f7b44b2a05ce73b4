/*
 * Plain data for a promotion: brand, numeric id, bonus type and per-locale resources.
 */
package com.quarotix.android.enumerados.entity;

import java.util.ArrayList;

public class Promotion {

	public String brand;
	public int id;
	public ArrayList<PromotionResources> resources;
	public String bonus_type;
	
}
