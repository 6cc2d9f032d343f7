package dk.tallazo.soccer.general.pg.v2.facebook.entities;

/**
 *  
 *  MPX facebook integration objects model
 * 
 *  Example:
 *   
	{
	    "valid": false,
	    "response": { see FriendsResponse | GroupsResponse },
	    "statusCode": -9999
	}

 * 
 *
 */
public class MPXSocialRootObject {

    /**
     * A response can come with valid false, as in the example with statusCode -9999. Both are null
     * when absent.
     */
    public Boolean valid;
    public Integer statusCode;
    public MPXSocialResponce response;
	
}
