/*
 * An empty ViewModel: it holds no state and adds no methods.
 */
package com.example.myapplication.ui.delivery;

import androidx.lifecycle.ViewModel;

public class DeliveryViewModel extends ViewModel {
}
