/*
 * Declares an empty public class with no fields, methods or behavior.
 */
package com.example.myapplication.ui.delivery;

public class AnimalAdapter {
}
