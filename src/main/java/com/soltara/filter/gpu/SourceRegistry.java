/*
 * Lookup of image sources by name, or by index among getCount entries.
 */
package com.soltara.filter.gpu;

public interface SourceRegistry {
 
    public BaseImageSource findSource(String AName);
    
    public int getCount();
    
    public BaseImageSource getSource(int AIndex);
    
    public boolean containsSource(String AName);
}
