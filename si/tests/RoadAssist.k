; Road assist: the concepts and rules that si.galbeza.Concepts builds in code
event, Accident, Malfunction, Stuck
response, Tow, ask
UpsideDown, SideUp, OnWheels
LessThan20M, MoreThan20M, OnRoad
distance, Vehicle, Road, XX, transmission, Automatic

((event Accident) -> (ask "(distance Vehicle Road XX)"))
((distance Vehicle Road LessThan20M) -> (response Tow))
((distance Vehicle Road MoreThan20M) -> (response "nic ne moremo"))
((response Tow) -> (ask "(transmission Automatic)"))
