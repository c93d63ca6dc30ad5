/*
 * Empty implementation of the main screen's Manager contract.
 */
package com.ixrera.mtsm.mvp.main;

public class MainManager implements MainContract.Manager {
}
