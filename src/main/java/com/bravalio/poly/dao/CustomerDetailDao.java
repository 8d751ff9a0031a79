/*
 * Declares an empty data-access class with no fields or methods.
 */
package com.bravalio.poly.dao;

public class CustomerDetailDao {

}
