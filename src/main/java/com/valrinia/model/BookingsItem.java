package com.valrinia.model;

/**
 * Item type of MyBookingsActivity's arraylist, which nothing fills or reads.
 */
public class BookingsItem {
}
