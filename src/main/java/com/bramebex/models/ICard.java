package com.bramebex.models;

import androidx.annotation.Keep;

/*
A marker interface for card items
*/
@Keep
public interface ICard {
}
