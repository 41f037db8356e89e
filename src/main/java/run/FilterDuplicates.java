/*
 * Returns the distinct strings of an array in first-seen order, compared with equals; an empty
 * result becomes the one-element array {"?"}.
 */
package run;

import java.util.ArrayList;

public class FilterDuplicates
{
  public FilterDuplicates()
  {
  }
  
  
  public String []filter(String [] i_array)
  {
  	ArrayList <String> tempArray0 = new ArrayList <String> (0);
  	
  	int size = i_array.length;
  	boolean found = false;
	   	 	
  	for(int i=0; i < size; i++)
  	{
  		found = false;
  		for(int k=0; k < tempArray0.size(); k++)
  		
  		{
  		  String temp = tempArray0.get(k);
  	 		// Once something is kept, a null ends the whole scan, e.g. {"a","b","a",null,"c"}
  	 		// gives {"a","b"}; a null at index 0 is only skipped.
  	 		if(i_array[i]==null) 
		     {
		     	i = size;
		     	found = true;
		     	break;
		     }
  		  if(temp.equals( i_array[i]))
  		  	found = true;
        
  		}
  		if(!found)
  		{
  			if(i_array[i]!=null) 
  			  tempArray0.add(i_array[i]);
      }
  		found = true;
  	}
  	
  	String []tempArray = new String[tempArray0.size()];
  	for(int i=0; i < tempArray0.size(); i++)
  	{
  		tempArray[i] = tempArray0.get(i);
  	}
  	
  	if(tempArray0.size() == 0) 
    {
    	String [] tempArray2 = new String[1];
    	tempArray2[0] = "?";
    	return tempArray2;
    }
  	
  	return tempArray;
  }
}
