package se.pelnoto.beer.common.button.config

import androidx.room.TypeConverter

// Stores a category by its ordinal.
class CategoryOrdinals {
    @TypeConverter
    fun toIndex(value: DrinkCategory.Category) = value.ordinal

    @TypeConverter
    fun fromIndex(value: Int) = DrinkCategory.Category.values()[value]
}
