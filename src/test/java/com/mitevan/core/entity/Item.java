/*
 * A test entity with a string key and an index on group_id then score, used by SagaHttpDaoImplTest
 * through the sagaHttpDao bean.
 */
package com.mitevan.core.entity;

import com.mitevan.core.annotation.Dimension;
import com.mitevan.core.annotation.Entity;
import com.mitevan.core.enumeration.EMSDimension;
import com.mitevan.core.mvc.pojo.BusinessObject;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.Table;

/** An entity with no schema: its table lives in database "", the sagaHttpDao case. */
@Entity(name = "Item")
@Dimension(dimension = EMSDimension.No)
@Table(name = "item", indexes = @Index(columnList = "group_id, score"))
public class Item extends BusinessObject {
    @Id
    @Column(name = "item_id")
    private String itemId;
    @Column(name = "group_id")
    private Integer groupId;
    @Column
    private Double score;

    /**
     * Declaring the constructor below removes Java's default one, so this keeps a no-argument
     * form.
     */
    public Item() {
    }

    /**
     * Null arguments leave fields unset, which the tests use to build samples: new Item(null, 1,
     * null) matches on group 1 alone.
     */
    public Item(String itemId, Integer groupId, Double score) {
        this.itemId = itemId;
        this.groupId = groupId;
        this.score = score;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public Integer getGroupId() {
        return groupId;
    }

    public void setGroupId(Integer groupId) {
        this.groupId = groupId;
    }

    public Double getScore() {
        return score;
    }

    public void setScore(Double score) {
        this.score = score;
    }
}
