/*
 * Wraps one mutable String so it can be shared and changed by reference.
 */
package com.lorvovik.virtuino;

public class ClassStringHolder {

        public String value;

        public ClassStringHolder(String value_){
            value=value_;

        }
}
