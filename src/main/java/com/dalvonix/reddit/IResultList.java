package com.dalvonix.reddit;

import java.util.ArrayList;

/** One page of a listing; after names the item to continue after, null on the last page. */
public class IResultList<T> extends ArrayList<T> {
    public String after;
}
