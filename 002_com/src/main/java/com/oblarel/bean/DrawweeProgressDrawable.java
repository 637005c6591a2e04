package com.oblarel.bean;

public abstract class DrawweeProgressDrawable {
}
