; A small knowledge base for the UMKO console
isa, canDo, age, Eat, Animal, Mammal, Cat, Dog, Tom, Rex
(isa Mammal Animal), (isa Cat Mammal), (isa Dog Mammal)
(isa Tom Cat), (isa Rex Dog), (age Tom 3), (age Rex 7)

; what an animal can do is asserted when it is known to be one
((isa ?X Animal) -> (canDo ?X Eat))
; one isa step is derived when it is asked for
((and (isa ?X ?Y) (isa ?Y ?Z)) <- (isa ?X ?Z))
