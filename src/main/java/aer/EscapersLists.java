package aer;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class EscapersLists
{
    /**
     * The first of each equal item is kept, in the order of the list.
     */
    static <T> List<T> removeDuplicates (List<T> list)
    {
        return new ArrayList<>(new LinkedHashSet<>(list));
    }
}
