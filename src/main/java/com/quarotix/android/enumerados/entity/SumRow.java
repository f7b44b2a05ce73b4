/*
 * One summary row holding points and a bonus label for each side, owner and joined. Points are
 * boxed Integer values, so an unset field returns null rather than 0. The bonuses are plain
 * strings, and the accessors only read and write the four fields.
 */
package com.quarotix.android.enumerados.entity;

public class SumRow {  
      
    private Integer owner_points;  
    private Integer joined_points;  
    private String owner_bonus;  
    private String joined_bonus; 
  
    public String getJoined_bonus() {  
        return joined_bonus;  
    }  
  
    public void setJoined_bonus(String joined_bonus) {  
        this.joined_bonus = joined_bonus;  
    }  
  
    public Integer getOwner_points() {  
        return owner_points;  
    }  
  
    public void setOwner_points(Integer owner_points) {  
        this.owner_points = owner_points;  
    }  
  
    public Integer getJoined_points() {  
        return joined_points;  
    }  
  
    public void setJoined_points(Integer joined_points) {  
        this.joined_points = joined_points;  
    }  
  
    public String getOwner_bonus() {  
        return owner_bonus;  
    }  
  
    public void setOwner_bonus(String owner_bonus) {  
        this.owner_bonus = owner_bonus;  
    }  
    
      
}
