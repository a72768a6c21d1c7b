package app.britetor;

//reprezentowanie tagu lub opisu
public class BritetorItem {
	public String type; //label or text
	public String value;
	public int count;
	public int feedback=0; //0 - nic 1 - poprawny 2 - usunac
	
	/**
	 * Identity is type plus value; count and feedback are ignored, so a set keeps one entry per
	 * pair.
	 */
	@Override
	public boolean equals(Object o){
		return value.equals(((BritetorItem)o).value) & type.equals(((BritetorItem)o).type);
	}
	
	@Override
	public int hashCode(){
		return ((value == null) ? 0 : value.hashCode()) + 17 * 31 + ((type == null) ? 0 : type.hashCode());
	}
}
