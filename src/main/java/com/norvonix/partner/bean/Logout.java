package com.norvonix.partner.bean;

/**
 * Answer to logout. Its body is not read.
 */
public class Logout {
}
