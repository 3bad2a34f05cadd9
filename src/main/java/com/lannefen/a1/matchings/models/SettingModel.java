/*
 * Plain public-field holder of three strings and two integers, with no behaviour.
 */
package com.lannefen.a1.matchings.models;

public class SettingModel {
    public String distance;
    public String sex;
    public String keyword;
    public int checknumber;
    public int checknumber2;
}
