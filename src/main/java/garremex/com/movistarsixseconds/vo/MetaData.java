/*
 * Gson reflects over the fields, so the JSON keys are the field names exactly, station_url
 * included. callsign has a setter but no getter, so it is read only through that JSON.
 */
package garremex.com.movistarsixseconds.vo;

import android.graphics.Bitmap;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * Now-playing details of a TopSong. toString() is JSON, so TopSong.toJSON embeds it as an object
 * that Gson reads back; the bitmap is neither saved nor serialized.
 */
public class MetaData implements Serializable {

	String artist = "";
	String arturl = "";
	String callsign = "";
	String genre = "";
	String title = "";
	String station_url = "";
	/**
	 * After Java deserialization, or after Gson reads the JSON back, this field is null.
	 */
	transient Bitmap image = null;

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getArturl() {
		return arturl;
	}

	public void setArturl(String arturl) {
		this.arturl = arturl;
	}

	public void setCallsign(String callsign) {
		this.callsign = callsign;
	}

	public String getGenre() {
		return genre;
	}

	public void setGenre(String genre) {
		this.genre = genre;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getStation_url() {
		return station_url;
	}

	public void setStation_url(String station_url) {
		this.station_url = station_url;
	}

	public Bitmap getImage() {
		return image;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}

	@Override
	public String toString() {
		// Builds a new Gson on every call. Fields left at "" still appear, for example "genre":"".
		return new Gson().toJson(this);
	}
}
