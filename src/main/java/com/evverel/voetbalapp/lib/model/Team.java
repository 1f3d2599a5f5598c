/*
 * Holds a club's identity, website, address, stadium data and a list of player names, and can be
 * passed between Android components as a Parcelable. writeToParcel and CREATOR.createFromParcel
 * must handle the fields in the same order and with the same types: id, name, logo, website,
 * address, zipcode, city, stadium, capacity, then players. Changing either method without the
 * other makes every later field read wrongly. The helper methods build display strings from the
 * stored fields without checking them.
 */
package com.evverel.voetbalapp.lib.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class Team implements Parcelable {
    public static final Creator<Team> CREATOR = new Creator<Team>() {
        @Override
        public Team createFromParcel(Parcel source) {
            // Rebuilds the team through its setters, reading values in exactly the order
            // writeToParcel wrote them.
            Team team = new Team();
            team.setId(source.readInt());
            team.setName(source.readString());
            team.setLogo(source.readString());
            team.setWebsite(source.readString());
            team.setAddress(source.readString());
            team.setZipcode(source.readString());
            team.setCity(source.readString());
            team.setStadium(source.readString());
            team.setStadiumCapacity(source.readInt());
            // readStringList fills an existing list rather than returning one, so an empty list is
            // created first and then installed with setPlayers.
            List<String> players = new ArrayList<>();
            source.readStringList(players);
            team.setPlayers(players);
            return team;
        }

        @Override
        public Team[] newArray(int size) {
            return new Team[size];
        }
    };
    private int mId;
    private String mName;
    private String mLogo;
    private String mWebsite;
    private String mAddress;
    private String mZipcode;
    private String mCity;
    private String mStadium;
    private int mStadiumCapacity;
    /**
     * Starts empty so addPlayer works without a prior setPlayers. setPlayers stores the given list
     * itself, and getPlayers returns that same list, so a caller's changes to it change this team.
     */
    private List<String> mPlayers = new ArrayList<>();

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getLogo() {
        return mLogo;
    }

    public void setLogo(String logo) {
        mLogo = logo;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so both mean no logo; check this first, because
     * getLogoUrl would otherwise put "null" or nothing into the path.
     */
    public boolean hasLogo() {
        return !TextUtils.isEmpty(mLogo);
    }

    public String getLogoUrl() {
        // The logo value is placed between a fixed prefix and ".png" as is, with no escaping.
        return "http://teamlogos.example/logo/" + mLogo + ".png";
    }

    public String getWebsite() {
        return mWebsite;
    }

    public void setWebsite(String website) {
        mWebsite = website;
    }

    public String getFullAddress() {
        // Street address on the first line, then zipcode and city separated by a space on the
        // second; null parts print as "null".
        return getAddress() + "\n" + getZipcode() + " " + getCity();
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public String getZipcode() {
        return mZipcode;
    }

    public void setZipcode(String zipcode) {
        mZipcode = zipcode;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public String getStadium() {
        return mStadium;
    }

    public void setStadium(String stadium) {
        mStadium = stadium;
    }

    public int getStadiumCapacity() {
        return mStadiumCapacity;
    }

    public void setStadiumCapacity(int stadiumCapacity) {
        mStadiumCapacity = stadiumCapacity;
    }

    public List<String> getPlayers() {
        return mPlayers;
    }

    public void setPlayers(List<String> players) {
        mPlayers = players;
    }

    public void addPlayer(String player) {
        mPlayers.add(player);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mName);
        dest.writeString(mLogo);
        dest.writeString(mWebsite);
        dest.writeString(mAddress);
        dest.writeString(mZipcode);
        dest.writeString(mCity);
        dest.writeString(mStadium);
        dest.writeInt(mStadiumCapacity);
        dest.writeStringList(mPlayers);
    }
}
