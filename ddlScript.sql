create table RAIL_NODES_MICRO (node_id number, node_type varchar2(1), node_name varchar2(200), active varchar2(1), geometry_column geometry);
create table RAIL_NODES_MACRO (node_id number, node_type varchar2(1), node_name varchar2(200), active varchar2(1), geometry_column geometry);
create table RAIL_LINKS_MICRO (link_id number, start_node_id number, end_node_id number, geometry_column geometry, cost_column number, bidirected varchar2(1), active varchar2(1), link_name varchar2(400));
create table RAIL_LINKS_MACRO (link_id number, start_node_id number, end_node_id number, geometry_column geometry, cost_column number, bidirected varchar2(1), active varchar2(1), link_name varchar2(400));
