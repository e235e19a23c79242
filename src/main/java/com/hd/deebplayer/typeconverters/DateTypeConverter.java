package com.hd.deebplayer.typeconverters;

import androidx.room.TypeConverter;

import java.util.Date;

/**
 * Stores a Date as its milliseconds since the epoch. Null stays null both ways, so a missing date
 * is stored as SQL NULL and read back as null.
 */
public class DateTypeConverter {

    @TypeConverter
    public static Long toLong(Date date) {
        return date == null ? null : date.getTime();
    }

    @TypeConverter
    public static Date toDate(Long value) {
        return value == null ? null : new Date(value);
    }
}
