/*
 * Public class with no fields, constructors or methods.
 */
package org.obvelia.mtsm;

public class LoginApi {

}
