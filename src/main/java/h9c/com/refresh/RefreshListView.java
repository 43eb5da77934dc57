package h9c.com;

public class RefreshListView {}
