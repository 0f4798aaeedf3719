/*
 * Holds two optional strings, a special edition and a warning, and compares licenses by value.
 * equals and hashCode use the same two fields, so equal licenses always hash alike.
 */
package cz.obranix.embedded.core.net.dto;

import java.util.Arrays;
import java.util.Objects;

public class License
{
    private String  specialEdition;
    private String  warning;

    public License() { }

    @Override
    public boolean equals( Object o )
    {
        if ( this == o ) return true;
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
        // License.
        if ( o == null || getClass() != o.getClass() ) return false;
        License license = ( License ) o;
        return Objects.equals( specialEdition, license.specialEdition ) &&
               Objects.equals( warning, license.warning );
    }

    public String getSpecialEdition()
    {
        return specialEdition;
    }
    public String getWarning()
    {
        return warning;
    }

    @Override
    public int hashCode()
    {
        // Gives the same value as Objects.hash over the two fields; a null field contributes 0.
        return Arrays.hashCode( new Object[] { specialEdition, warning } );
    }
    public void setSpecialEdition( String specialEdition )
    {
        this.specialEdition = specialEdition;
    }
    public void setWarning( String warning )
    {
        this.warning = warning;
    }
    public License( String specialEdition, String warning )
    {
        this.specialEdition = specialEdition;
        this.warning = warning;
    }
}
