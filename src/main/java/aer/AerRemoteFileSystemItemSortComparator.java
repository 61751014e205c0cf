/*
 * Orders remote file-system items by filename using String.compareTo, so the order is
 * case-sensitive, and any other argument type fails its cast.
 */
package aer;

import java.util.Comparator;

public class AerRemoteFileSystemItemSortComparator implements Comparator {

    @Override
   public int compare(Object o1,Object o2) {
      RemoteFileSystemItem r1 = (RemoteFileSystemItem)o1;
      RemoteFileSystemItem r2 = (RemoteFileSystemItem)o2;

      return r1.getFilename().compareTo(r2.getFilename());
  }
}
