package com.dalvivik.pma.util;

/**
 * Creates a key (type K) and value (String) pair so the key can be
 * used as an index and value a displayed string.
 *
 *
 * @param <K> type used to index a value.
 */
public class KeyString<K>
{
   private final K key;
   private final String value;


   /**
    * Sets up key and value pair.
    * 
    * @param key type used to for value.
    * @param value string to be paired with key.
    */
   public KeyString(K key, String value)
   {
      this.key = key;
      this.value = value;
   }


   /**
    * Searches given array for the given key.
    * 
    * @param ksArray array of KeyString instances to search.
    * @param key indexed value to search for in array of KeyString
    * @return the index of element in array of KeyString which matches given key.
    */
   public static int GET_INDEX(KeyString[] ksArray, Object key)
   {
      if (ksArray != null)
      {
         for (int i = 0; i < ksArray.length; i++)
         {
            // Calls KeyString.equals, which compares the stored key with either a raw key or
            // another KeyString's key; a null element throws.
            if (ksArray[i].equals(key))
            {
               return i;
            }
         }
      }
      // -1 means the array is null or holds no match.
      return -1;
   }


   /**
    * Searches given array of KeyString instances for the given key value.
    * 
    * @param ksArray array of KeyString instances to search.
    * @param key indexed value to search for in array of KeyString
    * @return KeyString instance where key matches given key.
    */
   public static KeyString GET_VALUE(KeyString[] ksArray, Object key)
   {
      if (ksArray != null)
      {
         for (int i = 0; i < ksArray.length; i++)
         {
            if (ksArray[i].equals(key))
            {
               return ksArray[i];
            }
         }
      }
      return null;
   }


   /**
    * This KeyString is same as given KeyString if the index value is
    * the same. The value of the KeyString is not considered in the
    * equals method.
    * 
    * @param other Object to test against this KeyString
    * @return true if this KeyString is equal to given KeyString.
    */
   @Override
   public boolean equals(Object other)
   {
      // Accepts a bare key as well as a KeyString, so equals is not symmetric with the key's own
      // equals; a null key throws.
      return key.equals(((other instanceof KeyString) ? ((KeyString) other).key : other));
   }


   /**
    * Retrieves the key value used to compare in equals method.
    * 
    * @return key indexing this KeyString.
    */
   public K getKey()
   {
      return key;
   }


   /**
    * Retrieves value associated to key in this KeyString.
    * 
    * @return String value holds as an pair with the key value.
    */
   public String getValue()
   {
      return value;
   }


   /**
    * Retrieves the value of this KeyString.
    * 
    * @see java.lang.Object#toString
    */
   @Override
   public String toString()
   {
      return value;
   }
}
