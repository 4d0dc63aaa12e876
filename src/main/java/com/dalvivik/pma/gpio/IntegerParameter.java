/*
 * Builds an IntegerField with the given name, 0 as the middle constructor argument and the given
 * unique id, then calls setOption(true, 524288); the three-argument form also sets the level to
 * the given value.
 */
package com.dalvivik.pma.gpio;

public class IntegerParameter extends IntegerField
   {
   public IntegerParameter(final String name, final int uniqueId)
      {
      super(name, 0, uniqueId);
      setOption(true, 524288);
      }

   public IntegerParameter(final String name, final int uniqueId, final int value)
      {
      this(name, uniqueId);
      setLevel(value);
      }
   }
