/*
 * Mutable holder for one public value of type T, seeded by the constructor.
 */
package com.kk.yingyu100.utils;

public class ValueHolder<T>
{
    public T value;

    public ValueHolder(T defaultValue)
    {
        value = defaultValue;
    }

}
