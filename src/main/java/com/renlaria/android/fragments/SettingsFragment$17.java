package com.renlaria.android.fragments;

class SettingsFragment$17 {
}
