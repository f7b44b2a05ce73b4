/*
 * Plain data record for one achievement: an id and a name, ten numeric level values with a text
 * and a medal flag for each level, and a current value. No method ties these fields to one
 * another. The fields are public and also have getters and setters that only copy them, so either
 * path can change them. The only logic is the static getAchievementImage, which looks up the
 * drawable resource for an achievement id.
 */
package com.quarotix.android.enumerados.entity;

import com.quarotix.android.enumerados.R;

public class Achievement {
	public int id;
	public String name;
	/**
	 * Ten level values, one per tier. The class neither orders nor checks them, so whatever fills
	 * them decides whether they rise from level_1 to level_10.
	 */
	public int level_1;
	public int level_2;
	public int level_3;
	public int level_4;
	public int level_5;
	public int level_6;
	public int level_7;
	public int level_8;
	public int level_9;
	public int level_10;

	/**
	 * Current value for the achievement. Nothing in this class compares it with level_1..level_10,
	 * so deciding which tier has been reached happens outside it.
	 */
	public int value;

	/**
	 * Text for each tier, matched to level_N only by its number. A description never set stays
	 * null, the Java default for fields.
	 */
	public String level_1_desc;
	public String level_2_desc;
	public String level_3_desc;
	public String level_4_desc;
	public String level_5_desc;
	public String level_6_desc;
	public String level_7_desc;
	public String level_8_desc;
	public String level_9_desc;
	public String level_10_desc;

	/**
	 * Medal flag for each tier, false until set, as Java booleans default to false.
	 */
	public boolean level_1_medal;
	public boolean level_2_medal;
	public boolean level_3_medal;
	public boolean level_4_medal;
	public boolean level_5_medal;
	public boolean level_6_medal;
	public boolean level_7_medal;
	public boolean level_8_medal;
	public boolean level_9_medal;
	public boolean level_10_medal;

	/**
	 * Devuelve el recurso de imagen del achievement; otros valores se devuelven sin cambios.
	 * @param id
	 * @return
	 */
	public static int getAchievementImage(int id) {
		// Ids 1 to 14 map to achievement_1 through achievement_14; for example, 3 gives
		// R.drawable.achievement_3. An id of 0, 15 or a negative number falls to default and comes
		// back as the same plain number, so only ids 1..14 yield a drawable resource id.
		int result = id;

		switch (id) {
		case 1:
			result = R.drawable.achievement_1;
			break;
		case 2:
			result = R.drawable.achievement_2;
			break;
		case 3:
			result = R.drawable.achievement_3;
			break;
		case 4:
			result = R.drawable.achievement_4;
			break;
		case 5:
			result = R.drawable.achievement_5;
			break;
		case 6:
			result = R.drawable.achievement_6;
			break;
		case 7:
			result = R.drawable.achievement_7;
			break;
		case 8:
			result = R.drawable.achievement_8;
			break;
		case 9:
			result = R.drawable.achievement_9;
			break;
		case 10:
			result = R.drawable.achievement_10;
			break;
		case 11:
			result = R.drawable.achievement_11;
			break;
		case 12:
			result = R.drawable.achievement_12;
			break;
		case 13:
			result = R.drawable.achievement_13;
			break;
		case 14:
			result = R.drawable.achievement_14;
			break;

		default:
			break;
		}

		return result;
	}


	/**
	 * From here on, each accessor only reads or writes its matching public field, with no checks.
	 * Levels 4 to 10 are listed before levels 1 to 3, so search by name rather than by position.
	 */
	public int getLevel_4() {
		return level_4;
	}

	public void setLevel_4(int level_4) {
		this.level_4 = level_4;
	}

	public int getLevel_5() {
		return level_5;
	}

	public void setLevel_5(int level_5) {
		this.level_5 = level_5;
	}

	public int getLevel_6() {
		return level_6;
	}

	public void setLevel_6(int level_6) {
		this.level_6 = level_6;
	}

	public int getLevel_7() {
		return level_7;
	}

	public void setLevel_7(int level_7) {
		this.level_7 = level_7;
	}

	public int getLevel_8() {
		return level_8;
	}

	public void setLevel_8(int level_8) {
		this.level_8 = level_8;
	}

	public int getLevel_9() {
		return level_9;
	}

	public void setLevel_9(int level_9) {
		this.level_9 = level_9;
	}

	public int getLevel_10() {
		return level_10;
	}

	public void setLevel_10(int level_10) {
		this.level_10 = level_10;
	}

	public String getLevel_4_desc() {
		return level_4_desc;
	}

	public void setLevel_4_desc(String level_4_desc) {
		this.level_4_desc = level_4_desc;
	}

	public String getLevel_5_desc() {
		return level_5_desc;
	}

	public void setLevel_5_desc(String level_5_desc) {
		this.level_5_desc = level_5_desc;
	}

	public String getLevel_6_desc() {
		return level_6_desc;
	}

	public void setLevel_6_desc(String level_6_desc) {
		this.level_6_desc = level_6_desc;
	}

	public String getLevel_7_desc() {
		return level_7_desc;
	}

	public void setLevel_7_desc(String level_7_desc) {
		this.level_7_desc = level_7_desc;
	}

	public String getLevel_8_desc() {
		return level_8_desc;
	}

	public void setLevel_8_desc(String level_8_desc) {
		this.level_8_desc = level_8_desc;
	}

	public String getLevel_9_desc() {
		return level_9_desc;
	}

	public void setLevel_9_desc(String level_9_desc) {
		this.level_9_desc = level_9_desc;
	}

	public String getLevel_10_desc() {
		return level_10_desc;
	}

	public void setLevel_10_desc(String level_10_desc) {
		this.level_10_desc = level_10_desc;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getLevel_1() {
		return level_1;
	}

	public void setLevel_1(int level_1) {
		this.level_1 = level_1;
	}

	public int getLevel_2() {
		return level_2;
	}

	public void setLevel_2(int level_2) {
		this.level_2 = level_2;
	}

	public int getLevel_3() {
		return level_3;
	}

	public void setLevel_3(int level_3) {
		this.level_3 = level_3;
	}

	public String getLevel_1_desc() {
		return level_1_desc;
	}

	public void setLevel_1_desc(String level_1_desc) {
		this.level_1_desc = level_1_desc;
	}

	public String getLevel_2_desc() {
		return level_2_desc;
	}

	public void setLevel_2_desc(String level_2_desc) {
		this.level_2_desc = level_2_desc;
	}

	public String getLevel_3_desc() {
		return level_3_desc;
	}

	public void setLevel_3_desc(String level_3_desc) {
		this.level_3_desc = level_3_desc;
	}

	public boolean isLevel_1_medal() {
		return level_1_medal;
	}

	public void setLevel_1_medal(boolean level_1_medal) {
		this.level_1_medal = level_1_medal;
	}

	public boolean isLevel_2_medal() {
		return level_2_medal;
	}

	public void setLevel_2_medal(boolean level_2_medal) {
		this.level_2_medal = level_2_medal;
	}

	public boolean isLevel_3_medal() {
		return level_3_medal;
	}

	public void setLevel_3_medal(boolean level_3_medal) {
		this.level_3_medal = level_3_medal;
	}

	public boolean isLevel_4_medal() {
		return level_4_medal;
	}

	public void setLevel_4_medal(boolean level_4_medal) {
		this.level_4_medal = level_4_medal;
	}

	public boolean isLevel_5_medal() {
		return level_5_medal;
	}

	public void setLevel_5_medal(boolean level_5_medal) {
		this.level_5_medal = level_5_medal;
	}

	public boolean isLevel_6_medal() {
		return level_6_medal;
	}

	public void setLevel_6_medal(boolean level_6_medal) {
		this.level_6_medal = level_6_medal;
	}

	public boolean isLevel_7_medal() {
		return level_7_medal;
	}

	public void setLevel_7_medal(boolean level_7_medal) {
		this.level_7_medal = level_7_medal;
	}

	public boolean isLevel_8_medal() {
		return level_8_medal;
	}

	public void setLevel_8_medal(boolean level_8_medal) {
		this.level_8_medal = level_8_medal;
	}

	public boolean isLevel_9_medal() {
		return level_9_medal;
	}

	public void setLevel_9_medal(boolean level_9_medal) {
		this.level_9_medal = level_9_medal;
	}

	public boolean isLevel_10_medal() {
		return level_10_medal;
	}

	public void setLevel_10_medal(boolean level_10_medal) {
		this.level_10_medal = level_10_medal;
	}
}
