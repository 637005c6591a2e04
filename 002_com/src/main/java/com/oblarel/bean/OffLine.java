package com.oblarel.bean;

public class OffLine {
}
