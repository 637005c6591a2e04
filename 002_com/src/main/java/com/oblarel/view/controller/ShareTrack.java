package com.oblarel.view.controller; public class ShareTrack { }
