package com.ixmevik.stats;

import com.ixmevik.log.Log;

import java.lang.reflect.Field;

/**
 * Reports the used memory of the runtime and optionally writes it into a long field.
 */
public class MemStateUpdater implements Updater
	{

		private Field memoryField; //an optional field that shoul recieve the updated values as long
		private Object target; //the target the field belongs to


        /**
         * Create a MemStateUpdater without a memory field.
         *
         */

		public MemStateUpdater()
			{
			}

		/**
         * Create a MemStateUpdater with an optional field
         *
         */

		public MemStateUpdater( Object target, String fieldName )
			{
				// If the field lookup fails, memoryField stays null and update only returns the
				// value.
				try
					{
						this.target = target;
						// getField finds only public fields, including inherited ones.
						memoryField = target.getClass().getField(fieldName);
					} catch ( SecurityException e )
					{
						{
							if ( Log.isInfoEnabled() )
								Log.info("cannot create MemStateUpdater with referenced memory field: field value won't be updated", e);

						}
					} catch ( NoSuchFieldException e )
					{
						if ( Log.isInfoEnabled() )
							Log.info("cannot create MemStateUpdater with referenced memory field: field value won't be updated", e);
					}
			}

		@Override
		public void init()
			{
				//not really necessary
			}

		@Override
		public long update()
			{
				Runtime r = Runtime.getRuntime();
				// Used heap in bytes, taken as the memory the runtime has allocated minus the part
				// of it that is free.
				long used = r.totalMemory() - r.freeMemory();
				if ( memoryField != null )
					{
						try
							{
								// If the field type cannot take a long, the error is logged and
								// the value is still returned.
								memoryField.setLong(target, used);
							} catch ( IllegalArgumentException e )
							{
								if ( Log.isInfoEnabled() )
									Log.info("MemStateUpdater:cannot update memory field", e);
							} catch ( IllegalAccessException e )
							{
								if ( Log.isInfoEnabled() )
									Log.info("MemStateUpdater:cannot update memory field", e);
							}
					}
				return used;
			}

	}
