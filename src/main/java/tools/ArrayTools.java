/*
 * Static array helpers: joining items into a delimited string, taking a minimum, prefixing items,
 * finding an index, and converting between arrays and collections. dataPresent reuses findIndex
 * and turns its NoSuchElementException into false.
 */
package tools;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.NoSuchElementException;

import lombok.NonNull;

public class ArrayTools 
{
	public static <T> String toStringSeparatedValues(@NonNull T[] values, @NonNull String separator)
	{
		StringBuilder stringBuilder = new StringBuilder();
		for(T value : values)
		{
			// Each item is followed by the separator, so ["a","b"] with "," builds "a,b,", and the
			// trim below gives "a,b"; an empty array stays "".
			stringBuilder.append(value.toString()).append(separator);
		}
		// drop the trailing separator
		if(stringBuilder.length() > 0)
			stringBuilder.setLength(stringBuilder.length() - separator.length());
		return stringBuilder.toString(); 
	}
	
	public static <T> String toStringSeparatedValues(@NonNull T[] values)
	{
		return toStringSeparatedValues(values, ",");
	}
	
	public static <T> T min(@NonNull Comparator<T> comparator, @NonNull T... data)
	{
		// With no arguments the stream is empty, so get() throws NoSuchElementException.
		return Arrays.stream(data).min(comparator).get();
	}
	
	public static <T> String[] prefixStringItems(@NonNull T[] data, String prefix)
	{
		String[] arrayCopy = new String[data.length];
		for(int i = 0; i < arrayCopy.length; i++)
			arrayCopy[i] = prefix + data[i].toString();
		return arrayCopy;
	}
	
	public static <T> int findIndex(@NonNull T[] data, @NonNull T find) throws NoSuchElementException
	{
		for(int i = 0; i < data.length; i++)
			if(data[i].equals(find))
				return i;
		throw new NoSuchElementException("No item found in array");
	}
	
	public static <T> boolean dataPresent(@NonNull T[] data, @NonNull T find)
	{
		try
		{
			findIndex(data, find);
			return true;
		} catch (NoSuchElementException ex)
		{
			return false;
		}
	}
	
	public static <T> T[] fromCollection(@NonNull Class<T> c, @NonNull Collection<T> collection)
	{
		// Array.newInstance gives a real array of runtime type c, sized to the collection, so
		// toArray fills it and returns a typed array.
		return collection.toArray((T[]) Array.newInstance(c, collection.size()));
	}

	public static <T> Collection<T> toCollection(@NonNull T... array)
	{
		// Arrays.asList is backed by the given array and is fixed-size, so add and remove throw
		// UnsupportedOperationException.
		return Arrays.asList(array);
	}
}
